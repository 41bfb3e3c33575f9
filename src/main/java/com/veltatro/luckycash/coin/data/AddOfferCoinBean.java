package com.veltatro.luckycash.coin.data;

/**
 * The answer to an add-coin or install-coin request; fields are named as its keys.
 */
public class AddOfferCoinBean {
    /**
     * Coins added, 0 when the server granted none.
     */
    private int coin;
    /**
     * The ICoinConstants.AddCoinType of the request.
     */
    private int type;

    public int getCoin() {
        return coin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

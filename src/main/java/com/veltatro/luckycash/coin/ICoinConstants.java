/*
 * Names the int codes that callers pass as the add-coin type, which CoinRequest sends as the
 * "type" field; SOURCE retention keeps the annotation out of the compiled classes.
 */
package com.veltatro.luckycash.coin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ICoinConstants {

    @Retention(RetentionPolicy.SOURCE)
    @interface AddCoinType {
        int TAB_ADD_COIN = 1;
        int DIALOG_AD_ADD_COIN = 2;
        int SUPERSONIC_AD_ADD_COIN = 3;
        int ADCOLONY_ADD_COIN = 4;
        int VUNGLE_AD_ADD_COIN = 5;
        int LUCKY_CARD_INSTALL_ADD_COIN = 6;
        int APKNEXT_ADD_COIN = 7;
        int FYBER_ADD_COIN = 8;
        int FADE_OFFER = 1024;
    }

}

/*
 * Defines share channel codes 1 to 5 as int constants inside an annotation type, plus the path of
 * a share image file under the app directory.
 */
package com.veltatro.luckycash.referral.invite;

import com.veltatro.luckycash.global.constants.GlobalConstants;

import java.io.File;

public interface IInviteConstants {

    @interface ShareType {
        int EMAIL = 1;
        int SMS = 2;
        int INSTAGRAM = 3;
        int OTHER_WAY = 4;
        int SNAPCHAT = 5;
    }

    String SHARE_IMAGE_PATH = GlobalConstants.APP_DIR + File.separator + "LuckyBounty-ins.png";
}

package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * The user's account on a sign-in platform (QQ, Weibo, WeChat) bound to a karaoke account.
 */
public class OAuthUserInfo implements Serializable {
}

/*
 * Holds the fixed server endpoints the client calls, as public string constants that other classes
 * read directly; nothing here builds or changes them at run time. Almost every value is baseUrl
 * with one endpoint segment appended. The request helpers in BaseActivity and BaseFragment append
 * "?skey=…" to whichever constant they are given, so these values must not carry a query string of
 * their own.
 */
package com.mibetro.app;

public class AppUrl {
  public static final String resetPwdUrl = "http://open.humor.example/android/resetpwd";
  public static final String phoneAccessUrl = "http://open.humor.example/android/phoneaccess";
  public static final String userInfoUrl = "http://open.humor.example/android/userinfo";
  public static final String editProfileUrl = "http://open.humor.example/android/editprofile";

  public static final String myCommentUrl = "http://open.humor.example/android/mycomment";
  public static final String feedbackUrl = "http://open.humor.example/android/feedback";
  public static final String voteCommentUrl = "http://open.humor.example/android/votecomment";
  /**
   * likeUrl and praiseUrl hold the same string, so both names reach one endpoint; editing one
   * constant does not change the other.
   */
  public static final String likeUrl = "http://open.humor.example/android/dianzc";
  public static final String rewardUrl = "http://open.humor.example/android/reward";
  public static final String myJokeUrl = "http://open.humor.example/android/myjoke";

  public static final String typeTxtListUrl = "http://open.humor.example/android/typetxtlist";
  public static final String typeImgListUrl = "http://open.humor.example/android/typeimglist";
  public static final String typeVideoListUrl = "http://open.humor.example/android/typevideolist";

  /**
   * baseUrl ends with a slash and is the common prefix of every endpoint constant except siteUrl,
   * so appending a segment to it gives the same form as the constants here.
   */
  public static final String baseUrl = "http://open.humor.example/android/";

  public static final String tagsUrl = "http://open.humor.example/android/tags";
  public static final String loginUrl = "http://open.humor.example/android/login";
  public static final String logoutUrl = "http://open.humor.example/android/logout";
  public static final String accessUrl = "http://open.humor.example/android/access";
  public static final String socAccessUrl = "http://open.humor.example/android/socaccess";
  public static final String navUrl = "http://open.humor.example/android/nav";

  public static final String jokeListUrl = "http://open.humor.example/android/jokelist";
  public static final String jokeCommentUrl = "http://open.humor.example/android/jokecomment";
  public static final String commentUrl = "http://open.humor.example/android/comment";

  public static final String tagDetailUrl = "http://open.humor.example/android/tagdetail";
  public static final String auditJokeUrl = "http://open.humor.example/android/auditjoke";
  public static final String auditUrl = "http://open.humor.example/android/audit";
  public static final String uploadJokeImgUrl = "http://open.humor.example/android/uploadjokeimg";
  public static final String publishUrl = "http://open.humor.example/android/publish";
  public static final String jokeDetailUrl = "http://open.humor.example/android/jokedetail";
  /**
   * siteUrl is on a different host from the rest and has no path, so it is not a prefix for the
   * endpoint constants.
   */
  public static final String siteUrl = "http://www.humor.example";

  public static final String goodsListUrl = "http://open.humor.example/android/goodslist";
  public static final String goodsDetailUrl = "http://open.humor.example/android/goodsdetail";
  public static final String exchangeUrl = "http://open.humor.example/android/exchange";
  public static final String myOrderUrl = "http://open.humor.example/android/myorder";

  public static final String praiseUrl = "http://open.humor.example/android/dianzc";
  public static final String placeholderUrl = "http://open.humor.example/android/xxxx";

  public static final String registerUrl = "http://open.humor.example/android/register";
  public static final String sendCodeUrl = "http://open.humor.example/android/sendsoe";
  public static final String forgetPwdUrl = "http://open.humor.example/android/forgetpwd";
}

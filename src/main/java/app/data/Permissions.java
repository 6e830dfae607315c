/*
 * Three boolean flags for sending messages, viewing tweets and viewing Lbs, all set together by
 * the constructor.
 */
package app.data;

public class Permissions {
  public boolean allowSendMsg;
  public boolean allowViewTweet;
  public boolean allowViewLbs;

  public Permissions(boolean allowSendMsg, boolean allowViewTweet, boolean allowViewLbs) {
    this.allowSendMsg = allowSendMsg;
    this.allowViewTweet = allowViewTweet;
    this.allowViewLbs = allowViewLbs;
  }
}

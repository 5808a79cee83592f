/*
 * Four field-less marker classes grouped under one outer class; only their types carry meaning.
 */
package com.melnodex.child.story.event;

public class ErrorEvent {


  public static class AuthError {

  }

  public static class NetworkError {

  }

  public static class NavRefreshEvent {
  }

  public static class NavBackEvent {
  }
}

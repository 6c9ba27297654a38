/*
 * Carries the parsed User alongside the response code and errors that the base Response holds.
 */
package com.solnoza.android.service.user;

import com.solnoza.android.model.user.User;
import com.solnoza.android.service.Response;

public class UserResponse extends Response
{

  /** Holds the user info resulting from this response */
  private User user;

  // =============================================================
  //                        Methods
  // =============================================================
  public UserResponse()
  {

  }

  /**
   * Package-private, so only code in this package, such as the parser, can attach the user.
   */
  void setUserInfo( User user )
  {
    this.user = user;
  }


  public User getUserInfo()
  {
    return user;
  }
}

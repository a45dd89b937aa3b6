package com.belranix.android.enums;

/*
 * Representation of user current zoom level
 *
 */
public enum UserZoomLevel {

  NEAR(12),
  CITY(9),
  STATE(6),
  COUNTRY(5),
  WORLD(2);

  protected int level;

  /*
   * Create a UserZoomLevel base on specific level id
   * @param level specific level id
   */
  private UserZoomLevel(int level) {
    this.level = level;
  }

  /*
   * Return specific UserZoomLevel base on specific id
   * @param  id level id
   * @return UserZoomLevel for specific id, or null if there is none
   */
  public static UserZoomLevel findById(int id) {
    UserZoomLevel level;

    switch (id) {
      case 12:
        level = NEAR;
        break;
      case 9:
        level = CITY;
        break;
      case 6:
        level = STATE;
        break;
      case 5:
        level = COUNTRY;
        break;
      case 2:
        level = WORLD;
        break;
    
      default:
        level = null;
        break;
    }

    return level;
  }

  /*
   * Return the value of the enum element
   * @return int value of enum element
   */
  public int getLevel() {
    return level;
  }
}

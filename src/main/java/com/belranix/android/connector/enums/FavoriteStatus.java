/*
 * Converts a status string to FAVORITE only when it equals "favorite" exactly; anything else,
 * including null or "Favorite", gives NOT_FAVORITE.
 */
package com.belranix.android.connector.enums;

public enum FavoriteStatus {
	FAVORITE, NOT_FAVORITE;
	
	  public static FavoriteStatus getFavoriteStatusByString(String statusString){
		  
		  FavoriteStatus status = FAVORITE;
		  
		  if (statusString == null || !"favorite".equals(statusString))
		  {
			  status = NOT_FAVORITE;
		  }
		  
		  return status;
	  }
}

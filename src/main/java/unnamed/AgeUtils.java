/*
 * Computes whole years of age from a birth date up to today, and turns null or whitespace-only
 * strings into "0".
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class AgeUtils {

	public static int getAge(Date birthDate)
	{
	    Calendar dob = Calendar.getInstance();  
	    dob.setTime(birthDate);  
	    Calendar today = Calendar.getInstance();  
	    int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);  
	    // Subtract one if this year's birthday is still ahead: born 20 June 2000 and checked on 10
	    // June 2024 gives 24 - 1 = 23.
	    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
	    {
	      age--;  
	    }
	    else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)  
	    		&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
	    {
	      	age--;  
	    }
	    
	    return age;
	}	

	public static String zeroIfBlank(String s){
		return (s==null || s.trim().length()==0) ? "0" : s ;
	}
	
}

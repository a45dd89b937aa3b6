/*
 * Copies the signed-in user's age, last known location and gender into InMobiSdk targeting, and
 * does nothing when there is no current user.
 */
package unnamed;

import com.inmobi.sdk.InMobiSdk;
import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;

public class InMobiTargeting {

    public static void setUserData(){
        User user = UserService.getCurrentUser();
        if(user!=null){
            InMobiSdk.setAge(user.getAge());
            InMobiSdk.setLocation(LocationService.getLastLocation());
            // Sex code 2 maps to male and 1 to female; any other value leaves the gender unset.
            if(user.getSexInt() == 2){
                InMobiSdk.setGender(InMobiSdk.Gender.MALE);
            }else if(user.getSexInt() == 1){
                InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
            }
        }
    }
}

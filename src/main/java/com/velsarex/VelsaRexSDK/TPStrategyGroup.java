package com.velsarex.VelsaRexSDK;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to store the set of {@link com.velsarex.VelsaRexSDK.XcpMsgStrategy}
 * for a specific phase of request processing.
 *
 */
class TPStrategyGroup {
	private static String LOG_TAG = "TPStrategyGroup";

	/**
	 * List of strategies stored in the group
	 */
	List<XcpMsgStrategy> strategies = new ArrayList<XcpMsgStrategy>();

	/**
	 * Mechanism to evaluate the set of strategies against a destination URL.
	 * @param url Destination URL for evaluation (usually the originally requested URL).
	 * @return XcpMsgStrategy object obtained by merging individual strategy objects of this
	 * strategy group
	 */
	XcpMsgStrategy strategyEvaluate(URL url) {
        // Returns null when the group is empty or the URL is null, so callers must handle a null
        // result.
        XcpMsgStrategy xcpMsgStrategy = null;

        //check if group is empty
        if (strategies.isEmpty()) {
    		if(TPLog.LOG13.isLoggable(LOG_TAG)){
    			TPLog.LOG13.d(LOG_TAG,"Strategy group is empty");
    	    }
			return xcpMsgStrategy;
        }

        //check if URL is null
        if (url == null) {
    		if(TPLog.LOG13.isLoggable(LOG_TAG)){
    			TPLog.LOG13.d(LOG_TAG,"URL is null");
    	    }
			return xcpMsgStrategy;
        }

        //if group has only one strategy we just return it as is, otherwise the first
        //strategy is the base and the others are evaluated against the URL

        //if size of array is 1 it means we have only the base strategy
        if (strategies.size() == 1) {
        	// The stored base instance is returned directly, so any change the caller makes to it
        	// alters the group.
        	xcpMsgStrategy =
        			strategies.get(0);
        } else { //we have base strategy and other strategy expressions to evaluate
            //we start with a copy of the base strategy
        	xcpMsgStrategy =
        			new XcpMsgStrategy(strategies.get(0));
            
            try {
                    String tmpStr = url.toString();
                    // Index 0 is the base and is never tested; every later strategy whose
                    // expression matches the URL is merged in list order.
                    for (int iii = 1; iii < strategies.size(); iii++) {
                            XcpMsgStrategy itrStrategy = strategies.get(iii);
                            if (itrStrategy.tplang != null &&
                                                itrStrategy.tplang.run(tmpStr)) {
                                    xcpMsgStrategy.mergeWith(itrStrategy);
                            }
                    }
            } catch (Exception e) {
            		if(TPLog.LOG10.isLoggable()){
            			e.printStackTrace();
            			TPLog.LOG10.d(LOG_TAG,"Exception while merging strategies, using base strategy");
            		}
            		// Any exception discards all partial merges and returns the stored base object
            		// itself, not a copy.
            		xcpMsgStrategy =
                			strategies.get(0);
            }
        }
        
        return xcpMsgStrategy;
	}
	
	/**
	 * Helper method used to store all the strategies in a list.
	 * @param strategy Object to add to list.
	 */
	void addStrategy(XcpMsgStrategy strategy) {
		// Order matters: the first strategy added becomes the base used for every URL.
		strategies.add(strategy);
	}
}

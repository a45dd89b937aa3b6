/*
 * Keeps one shared stack of IntentHolder entries that records screens as they open, so that back
 * navigation can be decided from the entry just below the top. Callers push entries with
 * addIntent. handleBack pops only when the previous entry's intent lacks the STARTED_FOR_RESULT
 * extra, and pop, clear and removePrevious change the stack directly. getInstance creates the
 * single instance on first use, so every caller works on the same stack. intentsEqual and
 * sameComponent compare intents by target class and extras, and updateTopIntent uses intentsEqual
 * to swap a fresh intent object into the top entry.
 */
package com.belranix.android.utils.backstackmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.belranix.android.BaseConstants;

import java.util.Arrays;
import java.util.Stack;

import unnamed.BackStackOption;
import unnamed.BaseActivity;
import unnamed.IntentHolder;
import unnamed.DebugLog;

public class BackStackManager {
    /**
     * Index 0 is the oldest entry and the last element is the current screen, so getTop reads
     * index size-1 and getPrevious reads size-2.
     */
    private Stack<IntentHolder> stack = new Stack<IntentHolder>();

	public enum BackOptionEnum
	{
		MeetPeople,
		MainMenu,
		ChatsMenu
	}
	
	/**
	 * Matches on the fully qualified class name of the previous entry's explicit component. It
	 * returns false when there are fewer than two entries or when the previous intent has no
	 * component, as with an implicit intent.
	 */
	public boolean isPreviousActivity(Class<? extends Activity> activity){
		//checks if the previous stack activity is the param
		IntentHolder lastTwo = getPrevious();
		if(lastTwo != null && lastTwo.getIntent() != null && lastTwo.getIntent().getComponent() != null){
			DebugLog.logVerbose("skoutbackstack", "previous activity: " + activity.getName() + " " + lastTwo.getIntent().getComponent().getClassName());
			return activity.getName().equals(lastTwo.getIntent().getComponent().getClassName());
		}
		return false;
	}
	
	public void addIntent(Intent intent){
		if(intent == null)
			return;
		IntentHolder holder = new IntentHolder(intent);
		stack.add(holder);
		if(intent.getComponent() != null)
		{
			DebugLog.logVerbose("skoutback", "add()  " + System.identityHashCode(intent) + " " + intent.getComponent().getClassName() + " stack: " + stack.size());
		}
		logStack("add() intent");
	}
	
	/**
	 * Stack.pop throws EmptyStackException on an empty stack, so callers need at least one entry
	 * before calling this.
	 */
	public void pop(){
		stack.pop();
		logStack("pop()");
	}
	
	//pops the stack unless the previous entry was started for result. Return true if it popped
	public boolean handleBack(BaseActivity activity){
		logStack("back()");
		boolean handled = false;
		IntentHolder lastTwo = getPrevious();
		if(lastTwo != null)
		{
			DebugLog.logVerbose("skoutback", "has backstack..." + stack.size() + " last element: " + lastTwo.getClass().getName());
			if(lastTwo.intent != null)
			{
				if(startedForResult(lastTwo.intent))
				{
					DebugLog.logVerbose("skoutback", "started for result, skipping...");
				}
				else
				{
					pop();
					handled = true;
				}
			}
		}
		return handled;
	}
	
	private boolean startedForResult(Intent intent){
		// Only the presence of the key counts; its value is ignored.
		return (intent != null && intent.hasExtra("STARTED_FOR_RESULT"));
	}
	
	public void logStack(String whatHappened){
		// Each entry is described by its back option if one is set, otherwise by its component
		// class name, otherwise by its intent action.
		if(BaseConstants.isTestMode())
		{
			DebugLog.logVerbose("skoutback", whatHappened + "; current stack:");
			for(int i=0; i<stack.size(); i++){
				if(stack.get(i).backOption != null){
					BackStackOption option = stack.get(i).backOption;
					if(option != null){
						DebugLog.logVerbose("skoutback", i + ": " + option.backOption.name() + " " + option.timestamp);
					}
					else {
						DebugLog.logVerbose("skoutback", i + ": option is null");
					}
				}
				else if(stack.get(i).intent != null){
					//intent
					if(stack.get(i).intent != null)
					{
						if(stack.get(i).intent.getComponent() != null)
						{
							DebugLog.logVerbose("skoutback", i + ": Intent - className: " + stack.get(i).intent.getComponent().getClassName());
						}
						else
						{
							DebugLog.logVerbose("skoutback", i + ": Intent - action: " + stack.get(i).intent.getAction());
						}
					}
				}
				else {
				    DebugLog.logVerbose("skoutback", i + ": unknown");
				}
			}
		}
	}
	
	//singleton
	private BackStackManager(){}
	private static BackStackManager instance;
	/**
	 * Created on the first call and reused afterwards, which is why the constructor is private.
	 */
	public static BackStackManager getInstance(){
		if(instance == null)
			instance = new BackStackManager();
		return instance;
	}
	
	public void clear(){
		 stack.clear();
		 logStack("clear()");
	}
	
	public boolean isEmpty(){
		return stack.isEmpty();
	}
	
	public IntentHolder getTop(){
		if(stack.size() > 0)
		{
			return stack.lastElement();
		}
		return null;
	}
	
	public IntentHolder getPrevious(){
		if(stack.size() > 1)
		{
			// With entries [A, B, C] this returns B.
			return stack.get(stack.size()-2);
		}
		return null;
	}
	
	public static boolean sameComponent(Intent i1, Intent i2){
		//two intents are same component if both are null, or if their targets are equal
		if(i1 == i2){
			return true;
		}
		if((i1 == null) || (i2 == null)){
			return false;
		}
		ComponentName t1 = i1.getComponent();
		ComponentName t2 = i2.getComponent();
		if(t1 != null && t2 != null){
			String c1 = t1.getClassName();
			String c2 = t2.getClassName();
			if(c1 != null){
				return c1.equals(c2);
			}
		}
		return false;
	}
	
	public static boolean intentsEqual(Intent i1, Object o2){
        boolean areEqual = false;
        String diffReason = "";

		// Checks run in order: identity, null handling, type, component class, then extras; the
		// first one that applies decides the result.
		if(i1 == o2){
    		DebugLog.logVerbose("skoutback", "intents true equal");
			areEqual = true;
		}
		else if(i1 == null  &&  o2 == null){
			areEqual = true;
		}
		else if(i1 == null  ||  o2 == null){
			diffReason = "one intent is null";
		}
		else if(!Intent.class.isInstance(o2)){
			diffReason = "o2 not intent";
		}
		else {
			Intent i2 = (Intent)o2;

			//first check for the intent component if it exists
			if(i1.getComponent() != null && i1.getComponent().getClassName() != null && i2.getComponent() != null && i2.getComponent().getClassName()!=null && !i1.getComponent().getClassName().equals(i2.getComponent().getClassName()))
			{
				areEqual = false;
				diffReason = "components different: " + i1.getComponent().getClassName()  + " " + i2.getComponent().getClassName();
			}
			else if(i1.getExtras() == null  &&  i2.getExtras() == null) {
				areEqual = true;
			}
			else if(i1.getExtras() == null  ||  i2.getExtras() == null) {
				areEqual = false;
				diffReason = "not equal extra, whole list is null";
			}
			else if(i1.getExtras().size() != i2.getExtras().size()) {
				areEqual = false;
				diffReason = "not equal extras, sizes: " + i1.getExtras().size() + " " + i2.getExtras().size() + ";;" + i1.getExtras().keySet().toString() + "|" + i2.getExtras().keySet().toString();
			}
			else {
				//check each key,value pair
				areEqual = true;
				diffReason = "";
				// Sizes already match here, so each key of i1 is looked up in i2. Any two Bundle
				// values are accepted without comparing their contents. Arrays are wrapped for
				// Arrays.deepEquals so that primitive arrays compare by content.
				for(String key : i1.getExtras().keySet()) {
					Object extra1 = i1.getExtras().get(key);
					Object extra2 = i2.getExtras().get(key);
					if(extra1 == extra2  ||  (extra1 == null && extra2 == null)) {
						continue;
					}
					else if(extra1 == null  ||  extra2 == null) {
						areEqual = false;
						diffReason = "not equal extra, one is null: " + key;
						break;
					}
					else if((Bundle.class.isInstance(extra1) && Bundle.class.isInstance(extra2)) ||
							(extra1.getClass().isArray() && extra2.getClass().isArray() &&
							 Arrays.deepEquals(new Object[] {extra1}, new Object[] {extra2}))) {
						//treat bundle and arrays in particular
						continue;
					} else {
						// There is no break here, so the loop goes on and diffReason keeps the
						// last differing key.
						if(!extra1.equals(extra2)) {
							areEqual = false;
							diffReason = "not equal extra, name: " + key + " e1: " + extra1.toString() + " | " + extra2.toString();
						}
					}
				}
			}
		}

        if(!areEqual){
    		DebugLog.logVerbose("skoutback", "intents are different: " + diffReason);
        } else {
    		DebugLog.logVerbose("skoutback", "intents are equal");
        }
		return areEqual;
	}
  
	public int size(){  return stack.size();  }

	public void updateTopIntent(Intent i){
		if(i == null  ||  stack.size() <= 0){
			return;
		}
		IntentHolder ih = stack.get(stack.size()-1);
		// The top entry is replaced only when i is a different object that intentsEqual still
		// judges equal; otherwise the stack is unchanged.
		if(ih.hasIntent  &&  ih.intent != null  &&
		   ih.intent != i  &&  intentsEqual(ih.intent, i)){
			//same intent, but new object
			ih.intent = i;
		}
	}

	/**
	 * Removes the entry under the top and keeps the current screen, so [A, B, C] becomes [A, C].
	 * With fewer than two entries this does nothing.
	 */
	public void removePrevious(){
		if(stack.size() > 1){
			stack.remove(stack.size()-2);
		}
	}
}

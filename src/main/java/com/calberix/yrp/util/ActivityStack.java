/*
 * Process-wide registry of open activities, used to finish one or all of them and to end the app.
 * A lazily created singleton fronts a static list that addActivity creates on first use.
 * removeActivity and finishAll finish activities and drop them from that list, and exitApp runs
 * finishAll before it stops the process.
 */
package com.calberix.yrp.util;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;

public class ActivityStack {

	
	/**
	 * Static and shared by every caller; it stays null until the first addActivity, which is why
	 * the other methods check for null.
	 */
	private static LinkedList<Activity> activities;  
	
	private static ActivityStack instance = null;  
	  
	private ActivityStack(){}  
	  
	/** 
	 * 单例模式，创建ActivityStack的单一实例 
	 * @return ActivityStack的实例 
	 */  
	public static ActivityStack getInstance(){  
	    if(instance == null){  
	        synchronized (ActivityStack.class) {  
	            if(instance == null){  
	                instance = new ActivityStack();  
	            }  
	        }  
	    }  
	    return instance;  
	}  
	  
	/** 
	 * 向Activity栈中添加Activity 
	 * @param activity 保存在栈中Activity实例 
	 */  
	public void addActivity(Activity activity){  
	    if(activities == null){  
	        activities = new LinkedList<Activity>();  
	    }  
	    activities.add(activity);  
	}  
	  
	/** 
	 * 移除并结束Activity 
	 * @param activity 栈中需要的Activity实例 
	 */  
	public void removeActivity(Activity activity){  
	    if (activity != null) {  
	        if(activities != null){  
	            activities.remove(activity);  
	        }  
	        // Finishes the activity even if it was never added to the list.
	        activity.finish();  
	    }  
	      
	}  
	  
	  
	  
	/** 
	 * 结束所有Activity 
	 */  
	public void finishAll(){  
	    if(activities == null){  
	        return;  
	    }  
	    final int size = activities.size();  
	    for(int i = 0; i < size; i++){  
	        if(activities.get(i) != null){  
	            activities.get(i).finish();  
	        }  
	    }  
	    activities.clear();  
	}  
	  
	public void exitApp(Context context) {  
	    try {  
	        // If finishAll throws, the exception is swallowed and System.exit is not reached.
	        finishAll();  
	        // 杀死该应用进程  
	        System.exit(0);  
	    } catch (Exception e) {    
	    }  
	}  
}

package com.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the package of the Context given to setContext (getDrawableId:
 * of the Context passed to it). getIdentifier returns 0 when no such resource exists.
 */
public class ResourcesHelper {

	private static Context mContext = null;
	
	public static int getAnimId(String animName)
	{
		return mContext.getResources().getIdentifier(animName, "anim", mContext.getPackageName());
	}
	
	public static int getColorId(String colorName)
	{
		return mContext.getResources().getIdentifier(colorName, "color", mContext.getPackageName());
	}
	
	public static int getDrawableId(Context context, String drawableName)
	{
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	public static int getId(String idName)
	{
		return mContext.getResources().getIdentifier(idName, "id", mContext.getPackageName());
	}

	public static int getLayoutId(String layoutResName)
	{
		// Only this lookup tolerates a missing context. The others, but getDrawableId, need setContext first.
		if (mContext == null) {
			return 0;
		}
		return mContext.getResources().getIdentifier(layoutResName, "layout", mContext.getPackageName());
	}

	public static int getRawId(String rawName)
	{
		return mContext.getResources().getIdentifier(rawName, "raw", mContext.getPackageName());
	}

	public static int getStringId(String stringName)
	{
		return mContext.getResources().getIdentifier(stringName, "string", mContext.getPackageName());
	}

	public static int getStyleId(String styleName)
	{
		return mContext.getResources().getIdentifier(styleName, "style", mContext.getPackageName());
	}
	
	public static void setContext(Context context){
		mContext = context;
	}
}

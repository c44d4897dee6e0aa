/*
 * Declares this package's push-message permission name as a constant.
 */
package com.telvetro.xiyou;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE="com.telvetro.xiyou.permission.JPUSH_MESSAGE";
    }
}

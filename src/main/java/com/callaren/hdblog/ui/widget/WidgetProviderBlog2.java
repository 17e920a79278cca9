/*
 * Home-screen widget showing three articles at a time (type "blog2"); behaves as WidgetProviderBlog.
 */
package com.callaren.hdblog.ui.widget;

public class WidgetProviderBlog2 extends WidgetProviderBlog {
}

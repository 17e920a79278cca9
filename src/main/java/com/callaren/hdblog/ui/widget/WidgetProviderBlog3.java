/*
 * Home-screen widget showing six articles at a time (type "blog3"); behaves as WidgetProviderBlog.
 */
package com.callaren.hdblog.ui.widget;

public class WidgetProviderBlog3 extends WidgetProviderBlog {
}

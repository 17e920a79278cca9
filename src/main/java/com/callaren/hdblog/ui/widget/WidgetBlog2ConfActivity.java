/*
 * Configures the second blog widget: provider WidgetProviderBlog2, type "blog2".
 */
package com.callaren.hdblog.ui.widget;

public class WidgetBlog2ConfActivity extends WidgetBlogConfActivity {

	public WidgetBlog2ConfActivity() {
		super();
		setClass(WidgetProviderBlog2.class);
		setType("blog2");
	}
	
}

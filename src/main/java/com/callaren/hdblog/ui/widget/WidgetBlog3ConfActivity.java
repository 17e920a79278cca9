/*
 * Configures the third blog widget: provider WidgetProviderBlog3, type "blog3".
 */
package com.callaren.hdblog.ui.widget;

public class WidgetBlog3ConfActivity extends WidgetBlogConfActivity {

	public WidgetBlog3ConfActivity() {
		super();
		setClass(WidgetProviderBlog3.class);
		setType("blog3");
	}
}

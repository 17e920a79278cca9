/*
 * Configures the first blog widget: provider WidgetProviderBlog, type "blog".
 */
package com.callaren.hdblog.ui.widget;

public class WidgetBlog1ConfActivity extends WidgetBlogConfActivity {

	public WidgetBlog1ConfActivity() {
		super();
		setClass(WidgetProviderBlog.class);
		setType("blog");
	}
}

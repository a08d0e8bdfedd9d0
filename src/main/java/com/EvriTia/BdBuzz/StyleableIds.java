/*
 * Integer attribute-id arrays for styled views: three are literal values, and ParallaxListView is
 * taken from the generated R class.
 */
package com.EvriTia.BdBuzz;

public final class StyleableIds 
{
	public static final int[] styleableA = 
	{
		16842828
	};
	public static final int[] styleableB = 
	{
		2130903084, 2130903127, 2130903286, 2130903368, 
		2130903369
	};
	public static final int[] styleableC = 
	{
		2130903321, 2130903322, 2130903323, 2130903324, 
		2130903325, 2130903326, 2130903327, 2130903328, 
		2130903329, 2130903330
	};
	/**
	 * Attributes of the parallax list: alpha_factor, circular_parallax, inner_parallax_factor,
	 * parallax_factor, parallax_views_num (res/values/attrs.xml).
	 */
	public static final int[] ParallaxListView = R.styleable.ParallaxListView;
}

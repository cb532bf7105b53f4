/*
 * Holds one chart point: a date for the x axis and a float for the y axis, both set once in the
 * constructor.
 */
package vimo.co.seven.toolbarMenu;

import java.util.Date;

public class ChartData {
	private Date xDate;
	private float yValue;

	public ChartData(Date xDate, float yValue) {
		this.xDate = xDate;
		this.yValue = yValue;
	}

	public Date getxDate() {
		return xDate;
	}

	public float getYValue() {
		return yValue;
	}

}

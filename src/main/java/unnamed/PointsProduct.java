/*
 * Reads a points offer from a SOAP object; points is read as a double with default -1 and
 * truncated to int.
 */
package unnamed;

import org.ksoap2.serialization.SoapObject;

public class PointsProduct {

	private int points;
	private double price;
	
	//! Ctor
	public PointsProduct(SoapObject productObj) {
		points = (int) NetworkHelper.getSoapDoubleProperty(productObj, "points", -1);		
		price = NetworkHelper.getSoapDoubleProperty(productObj, "price", -1);			
	}

	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}

}

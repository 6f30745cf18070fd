/*
 * Plain holder for a store product's id, title, price and one-time or subscription type, plus two
 * untyped slots, tag and data, that start null.
 */
package com.synofen.remotexy2.license;

public class ProductDetails {
    public enum ProductType { INAPP, SUBS };
	public String id;
	public ProductType type;
	public String title;
	public String price;
	public Object tag = null;
	public Object data = null;
	public ProductDetails (String id, String title, String price, final ProductType type) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.price = price;
	}
}

package com.synofen.remotexy2.license;

public class ProductDetails {
    public enum ProductType { INAPP, SUBS };
	public String title;
	public String price;
	public Object tag = null;
	public Object data = null;
	public ProductDetails (String id, String title, String price, final ProductType type) {
		this.title = title;
		this.price = price;
	}
}

/*
 * Two public strings that hold one price as read: its value and its currency code.
 */
package com.jb.bookstore.opds.model;

/**
 * Price of an acquisition link, from its price element and currencycode attribute.
 */
public final class Price
{
	// public members
	public String value;
	public String currencyCode;
}

/*
 * Plain data holder for one order record, linking a talk id, a delegate id and an rf_id string
 * with an order date, a status code and an orderedFrom string. Values go in through the full
 * constructor or the setters and come back unchanged through the getters. Nothing is validated.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class Order {
	private int order_id;
	private int talk_id;
	private String rf_id;
	private int delegate_id;
	private String orderDate;
	private int status;
	private String orderedFrom;

	/**
	 * Leaves the int fields at zero and the strings null until the setters fill them.
	 */
	public Order() {

	}

	public Order(int order_id, int talk_id, String rf_id, int delegate_id,
                 String orderDate, int status, String orderedFrom) {
		this.order_id = order_id;
		this.talk_id = talk_id;
		this.rf_id = rf_id;
		this.delegate_id = delegate_id;
		// The date is kept as a raw string, so its format is neither parsed nor enforced here.
		this.orderDate = orderDate;
		this.status = status;
		this.orderedFrom = orderedFrom;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getTalk_id() {
		return talk_id;
	}

	public void setTalk_id(int talk_id) {
		this.talk_id = talk_id;
	}

	public String getRf_id() {
		return rf_id;
	}

	public void setRf_id(String rf_id) {
		this.rf_id = rf_id;
	}

	public int getDelegate_id() {
		return delegate_id;
	}

	public void setDelegate_id(int delegate_id) {
		this.delegate_id = delegate_id;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderedFrom() {
		return orderedFrom;
	}

	public void setOrderedFrom(String orderedFrom) {
		this.orderedFrom = orderedFrom;
	}

}

/*
 * Holds one custom event: a name, optional string details, a quantity and a sale amount, all set
 * at construction and only read afterwards.
 */
package com.pelteno.insider.models;

import java.util.Map;

public class Event {

    private String event;
    private Map<String, String> segmentation;
    private int quantity;
    private double saleAmount;

    /**
     * Custom event with parameters
     * @param event name of the event
     * @param segmentation event details
     * @param quantity product quantity
     * @param saleAmount total sales amount
     */
    public Event(String event, Map<String, String> segmentation, int quantity, double saleAmount) {
        this.event = event;
        // The map is kept by reference, so later changes the caller makes to it show through
        // getSegmentation.
        this.segmentation = segmentation;
        this.quantity = quantity;
        this.saleAmount = saleAmount;
    }

    /**
     * Custom event without parameters
     * @param event name of the event
     */
    public Event(String event) {
        // With this constructor, segmentation stays null and quantity and saleAmount stay at 0 and
        // 0.0.
        this.event = event;
    }

    /**
     *
     * @return event name
     */
    public String getEvent() {
        return event;
    }

    /**
     *
     * @return event details
     */
    public Map<String, String> getSegmentation() {
        return segmentation;
    }

    /**
     *
     * @return product quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     *
     * @return total sales amount
     */
    public double getSaleAmount() {
        return saleAmount;
    }


}

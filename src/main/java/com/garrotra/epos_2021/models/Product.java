/*
 * Plain holder of a product's server id and name.
 */
package com.garrotra.epos_2021.models;

public class Product {
    public String id;
    public String name;
}

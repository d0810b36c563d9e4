/*
 * Holds a reservation as a plain class with public fields, not a Room entity, pairing local int
 * ids (_id, _customer_id) with server string ids and carrying party sizes as ints, dates and times
 * as strings, and the deposit as a float.
 */
package com.garrotra.epos_2021.models;

public class Reservation {
    public int _id; // SQLite column Id
    public int _customer_id; // SQLite column Id
    public String id; // server id
    public String customer_id; // server id
    public String customer_name;
    public String updater_id;
    public String reference;
    public int diners;
    public int infants;
    public int children;
    /**
     * Nothing here keeps this nested customer in step with customer_id and customer_name.
     */
    public Customer customer;
    public String telephone;
    public String reservation_date_time;
    public String reservation_confirmation_id;
    public String reservation_status_id;
    public String reservation_status;
    public String reservation_type_id;
    public String reservation_type;
    public String special_instruction;
    public String table_number;
    public String table_id;
    public String end_time;
    public String start_time;
    public String deposit_type_id;
    public String deposit_type;
    public int past_days;
    public float deposit_amount;
    public String cancel_reason;
    public String created_at;
    public boolean online_reservation;
    public boolean customer_sat;
    public boolean uploadable;
}

package com.galdeto.bbyclient.paycenter;

/**
 * Paying for monitoring: the payment centre's order list, from which an order is paid.
 */
public class MonitorPayActivity extends PayCenterActivity {
}

/*
 * A single static field shared across screens; Harness resets it to 0 before each test.
 */
package nus.cast;

/**
 * The guest's chosen list, read by GuestTab: 0 shows public events by year with department and
 * year filters, 1 shows the top public events. PublicSlidingListFragment switches it.
 */
public class Guest {
	public static int guest_default = 0;
}

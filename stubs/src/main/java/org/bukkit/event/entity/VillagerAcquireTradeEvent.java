// Stand-in for the Paper API: a villager gains a trade; the stand-in server never fires it.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class VillagerAcquireTradeEvent extends Event {
}

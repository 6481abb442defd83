// Stand-in for MineColonies' deliveryman job (host).
package com.minecolonies.core.colony.jobs;

public class JobDeliveryman {
}

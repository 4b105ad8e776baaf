package com.bravetor.rsm;

import android.app.Activity;

/**
 * What DashboardAdapter reports about its rows: a tap, a long press and the share button.
 */
interface DashboardListener {
    Activity getActivity();

    void onDashboardClick(Dashboard dashboard);

    void onDashboardLongClick(Dashboard dashboard);

    void onDashboardShare(long id);
}

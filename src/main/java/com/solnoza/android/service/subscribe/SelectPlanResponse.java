/*
 * Carries the plan-selection page body as raw text, in addition to the status and error data of
 * the base Response.
 */
package com.solnoza.android.service.subscribe;

import com.solnoza.android.service.Response;

public class SelectPlanResponse extends Response {

    private String planSelectionsHTML;

    public void setPlanSelectionsHTML(String planSelectionsHTML) {
	this.planSelectionsHTML = planSelectionsHTML;
    }

    public String getPlanSelectionsHTML() {
	return planSelectionsHTML;
    }

}

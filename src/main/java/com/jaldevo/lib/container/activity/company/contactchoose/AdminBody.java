package com.jaldevo.lib.container.activity.company.contactchoose;

/**
 * Body type of the chooser presenter's admin requests (CommonAdminPresenter); the chooser sends
 * none, so it has no fields.
 */
public class AdminBody {
}

/*
 * Empty activity; all behavior comes from BaseActivity.
 */
package com.galdeto.bbyclient.ywcustom;

import com.galdeto.bbyclient.BaseActivity;

public class CustomActivity extends BaseActivity {

}

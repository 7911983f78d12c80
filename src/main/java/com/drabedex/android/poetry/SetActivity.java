/*
 * An empty activity that only takes on what AbsCommonActivity provides.
 */
package com.drabedex.android.poetry;

public class SetActivity extends AbsCommonActivity {

}

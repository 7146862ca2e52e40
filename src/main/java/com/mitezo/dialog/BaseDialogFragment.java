/*
 * Dialog base class that builds the field m from this fragment in onCreate, after the superclass's
 * onCreate.
 */
package com.mitezo.dialog;

import android.os.Bundle;

import com.mitezo.entity.M;
import com.like.likeutils.util.MyDialogFragment;

public class BaseDialogFragment extends MyDialogFragment {

	public M m;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m = new M(this);
	}
}

package com.brivator.MSGSend.fragments;

public class AddRecipientsFragment extends BaseFragment {
}

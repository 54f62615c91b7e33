package com.brivator.MSGSend.fragments;

public class SendSmsFragment extends BaseFragment {
}

package com.brivator.MSGSend.fragments;

public class DeviceConnectionFragment extends BaseFragment {
}

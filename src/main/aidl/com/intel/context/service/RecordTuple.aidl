package com.intel.context.service;

parcelable RecordTuple;

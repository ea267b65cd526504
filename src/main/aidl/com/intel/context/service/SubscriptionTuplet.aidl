package com.intel.context.service;

parcelable SubscriptionTuplet;

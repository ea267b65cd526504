package com.intel.context.service;

parcelable IdentifierInfo;

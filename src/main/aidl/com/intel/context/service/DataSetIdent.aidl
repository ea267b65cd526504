package com.intel.context.service;

parcelable DataSetIdent;

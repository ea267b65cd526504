package com.intel.context.service;

/**
 * Identifier queries of the framework.
 */
interface IIdentifierQueryBinder {
}

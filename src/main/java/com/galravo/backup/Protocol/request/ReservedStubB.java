/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galravo.backup.Protocol.request;

class ReservedStubB {}

/*
 * Declares an empty class with no fields, members or behaviour.
 */
package com.galnoza.cloud.net

class ExtValues

/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.ralvoro.materialishProgress;

class ProgressWheelStub
{
}

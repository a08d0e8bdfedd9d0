/*
 * Has no fields or behaviour; StackTask's constructor accepts one as an argument.
 */
package com.SolvoLia.MettanLibrary.Utils;

class TaskToken
{
	TaskToken()
	{
		
	}
}

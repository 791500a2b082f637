package com.siemens.mp.misc;

// A block of native memory that File hands to its native methods.
public class NativeMem
{
}

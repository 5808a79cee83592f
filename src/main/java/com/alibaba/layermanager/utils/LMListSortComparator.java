/*
 * Orders objects by the string form of what a named no-argument method returns. The method is
 * looked up by reflection on each object's own class. The order is ascending unless sort is
 * "desc".
 */
package com.alibaba.layermanager.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

class LMListSortComparator implements Comparator
{
	final LMListSort listSort;
	
	final String method;
	
	final String sort;
	
	LMListSortComparator(final LMListSort listSort,final String method,final String sort)
	{
		this.listSort=listSort;
		this.method=method;
		this.sort=sort;
	}
	
	@Override
	public int compare(Object obj1, Object obj2)
	{
		// Stays 0 when the method is missing or a call fails, so such a pair compares as equal.
		int result=0;
		try{
			Method getMethod1=obj1.getClass().getMethod(method, new Class[]{});
			Method getMethod2=obj2.getClass().getMethod(method, new Class[]{});
			// Descending order swaps the operands instead of negating the result. Comparison is on
			// strings, so 10 sorts before 9 in ascending order.
			if(sort!=null&&"desc".equals(sort))
				result=String.valueOf(getMethod2.invoke(obj2, new Object[0]))
				.compareTo(String.valueOf(getMethod1.invoke(obj1, new Object[0])));
			else
				result=String.valueOf(getMethod1.invoke(obj1, new Object[0]))
				.compareTo(String.valueOf(getMethod2.invoke(obj2, new Object[0])));
		}catch(NoSuchMethodException e){
			LMUtilLog.debugLog(LMListSort.class, "NoSuchMethodException "+e);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}
		return result;
	}

}

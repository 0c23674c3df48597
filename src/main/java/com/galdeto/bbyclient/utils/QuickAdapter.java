/*
 * Binds a list to rows that all share one layout. getView obtains a BaseAdapterHelper for the row
 * and passes it, with the item, to the subclass's convert. Every list given to the constructor,
 * addAll or replaceAll first goes through toEntities. That step keeps items already of type T and
 * builds a T from each Map by reflection (toEntity, findField, toValue, wrap), recursing into
 * nested maps and lists. getDataList exposes the adapter's own list.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单一布局的通用适配器，子类只需实现convert绑定一行。
 * 数据可以是实体，也可以是服务器返回的Map：Map按键名填进实体的同名字段（没有同名字段的键忽略）
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final int layoutResId;
	protected final List<T> data = new ArrayList<T>();

	public QuickAdapter(Context context, int layoutResId, List<?> data, Class<T> clazz) {
		this.context = context;
		this.layoutResId = layoutResId;
		if (data != null) {
			// The caller's list is converted into the adapter's own list, so later changes to the
			// caller's list are not seen.
			this.data.addAll(toEntities(data, clazz));
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent,
				layoutResId, position);
		convert(helper, getItem(position));
		return helper.getView();
	}

	/**
	 * 绑定一行
	 */
	protected abstract void convert(BaseAdapterHelper helper, T item);

	/**
	 * 当前数据（即适配器用的列表，改动后需notifyDataSetChanged）
	 */
	public List<T> getDataList() {
		return data;
	}

	/**
	 * 追加数据并刷新
	 */
	public void addAll(List<?> list, Class<T> clazz) {
		data.addAll(toEntities(list, clazz));
		notifyDataSetChanged();
	}

	/**
	 * 替换全部数据并刷新
	 */
	public void replaceAll(List<?> list, Class<T> clazz) {
		// Clearing first means addAll's single notifyDataSetChanged shows only the new items.
		data.clear();
		addAll(list, clazz);
	}

	private static <E> List<E> toEntities(List<?> list, Class<E> clazz) {
		List<E> result = new ArrayList<E>();
		if (list == null) {
			return result;
		}
		for (Object object : list) {
			// A Map is converted only when T is not itself a Map type. Nulls and objects of other
			// types are dropped without error.
			if (object instanceof Map && !Map.class.isAssignableFrom(clazz)) {
				result.add(toEntity((Map<?, ?>) object, clazz));
			} else if (clazz.isInstance(object)) {
				result.add(clazz.cast(object));
			}
		}
		return result;
	}

	/**
	 * 新建clazz的实例，按Map的键名给同名字段赋值
	 */
	private static <E> E toEntity(Map<?, ?> map, Class<E> clazz) {
		try {
			// T needs a no-argument constructor, which may be private. Without one, the failure
			// surfaces as an IllegalArgumentException.
			Constructor<E> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			E entity = constructor.newInstance();
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				Field field = findField(clazz, String.valueOf(entry.getKey()));
				// Unknown keys and null values are skipped, so those fields keep their defaults.
				if (field == null || entry.getValue() == null) {
					continue;
				}
				Object value = toValue(entry.getValue(), field.getType(), field.getGenericType());
				if (value != null) {
					field.setAccessible(true);
					field.set(entity, value);
				}
			}
			return entity;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot fill " + clazz.getName() + " from " + map, e);
		}
	}

	private static Field findField(Class<?> clazz, String name) {
		// Searches the class and then its superclasses, stopping before Object.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// A static or final field with that name ends the search with null; superclasses
				// are not tried.
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					return field;
				}
				return null;
			} catch (NoSuchFieldException e) {
				// 到父类里找
			}
		}
		return null;
	}

	/**
	 * 把Json解析出的值转成字段的类型：String字段取文字，List字段逐项转换，
	 * Map转成字段类型的实体；转不了时返回null（字段保持默认值）
	 */
	private static Object toValue(Object value, Class<?> type, Type genericType) {
		if (type == String.class) {
			// Any value is stored as its text, for example a parsed 1.0 becomes "1.0".
			return String.valueOf(value);
		}
		if (value instanceof List && List.class.isAssignableFrom(type)) {
			Class<?> itemType = Object.class;
			if (genericType instanceof ParameterizedType) {
				// The element type comes from the field's generic argument. For a raw List, or an
				// argument that is not a Class, items are copied unchanged.
				Type argument = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (argument instanceof Class) {
					itemType = (Class<?>) argument;
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(item == null || itemType == Object.class ? item
						: toValue(item, itemType, itemType));
			}
			return list;
		}
		// A nested Map becomes an entity of the field's type, unless the field already accepts a
		// Map.
		if (value instanceof Map && !type.isInstance(value)) {
			return toEntity((Map<?, ?>) value, type);
		}
		// Only an exact boxed match is accepted: a Double offered to an int field gives null, and
		// the field stays 0.
		return wrap(type).isInstance(value) ? value : null;
	}

	/**
	 * 基本类型换成对应的包装类，其余类型原样返回
	 */
	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		if (type == char.class) {
			return Character.class;
		}
		return type;
	}
}

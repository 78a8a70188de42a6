package app.cast2;

public final class ListFieldSchema extends MemoryAccessor {

	// Makes the list stored at the offset immutable.
	@Override
	public final void putByte(long offset, Object data) {
		ProtoList list = (ProtoList) UnsafeAccess.getObject(offset, data);
		list.makeImmutable();
	}

	// Appends the second object's list to the first object's list, copying the first one when it is not modifiable.
	@Override
	public final void putObject(long offset, Object target1, Object target2) {
		ProtoList list1 = (ProtoList) UnsafeAccess.getObject(offset, target1);
		ProtoList list2 = (ProtoList) UnsafeAccess.getObject(offset, target2);
		int size1 = list1.size();
		int size2 = list2.size();
		if (size1 > 0 && size2 > 0) {
			if (!list1.isModifiable()) {
				list1 = list1.mutableCopyWithCapacity(size1 + size2);
			}
			list1.addAll(list2);
		}
		UnsafeAccess.setObject(offset, target1, size1 > 0 ? list1 : list2);
	}
}

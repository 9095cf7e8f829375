//! The native visibility backend that ave.engine.NativeBridge loads: the JNI exports for its two
//! natives. computeVisibility computes the same face-pair mask as JavaVisibility, by the same
//! breadth-first flood fill, bit for bit.

use std::ffi::c_void;

/// A JNIEnv pointer: a pointer to the JNI function table.
type JniEnv = *mut *const *const c_void;
type GetByteArrayRegion = unsafe extern "system" fn(JniEnv, *mut c_void, i32, i32, *mut i8);

#[no_mangle]
pub extern "system" fn Java_ave_engine_NativeBridge_nativeEngineReady(_env: JniEnv, _class: *mut c_void) -> i32 {
    1
}

/// Reads the first 512 bytes of the array, where cell x + 16*y + 256*z is bit (index & 7) of byte
/// index >> 3, and a set bit marks the cell opaque.
#[no_mangle]
pub unsafe extern "system" fn Java_ave_engine_NativeBridge_computeVisibility(
    env: JniEnv,
    _class: *mut c_void,
    opaque_blocks: *mut c_void,
) -> i64 {
    let mut opaque = [0u8; 512];
    // Slot 200 of the JNIEnv function table is GetByteArrayRegion.
    let get_byte_array_region: GetByteArrayRegion = std::mem::transmute(*(*env).add(200));
    get_byte_array_region(env, opaque_blocks, 0, 512, opaque.as_mut_ptr() as *mut i8);
    compute_visibility(&opaque) as i64
}

fn compute_visibility(opaque: &[u8; 512]) -> u64 {
    let mut visited = [0u8; 512];
    let mut queue = [0u16; 4096];
    let mut mask = 0u64;

    for i in 0..4096 {
        let (x, y, z) = (i & 15, (i >> 4) & 15, (i >> 8) & 15);
        // Interior cells are never seeds: any interior cell joined to a face is reached by a fill
        // seeded on that face.
        if x != 0 && x != 15 && z != 0 && z != 15 && y != 0 && y != 15 {
            continue;
        }

        let (mut head, mut tail, mut faces) = (0, 0, 0u32);
        visit(i, opaque, &mut visited, &mut queue, &mut tail);
        while head < tail {
            let index = queue[head] as usize;
            head += 1;
            let (x, y, z) = (index & 15, (index >> 4) & 15, (index >> 8) & 15);

            // One bit per section face reached by this flood fill
            if z == 0 { faces |= 0x01; }
            if z == 15 { faces |= 0x02; }
            if y == 0 { faces |= 0x04; }
            if y == 15 { faces |= 0x08; }
            if x == 0 { faces |= 0x10; }
            if x == 15 { faces |= 0x20; }
            if faces == 63 {
                return 0xF_FFFF_FFFF;
            }

            if x > 0 { visit(index - 1, opaque, &mut visited, &mut queue, &mut tail); }
            if x < 15 { visit(index + 1, opaque, &mut visited, &mut queue, &mut tail); }
            if y > 0 { visit(index - 16, opaque, &mut visited, &mut queue, &mut tail); }
            if y < 15 { visit(index + 16, opaque, &mut visited, &mut queue, &mut tail); }
            if z > 0 { visit(index - 256, opaque, &mut visited, &mut queue, &mut tail); }
            if z < 15 { visit(index + 256, opaque, &mut visited, &mut queue, &mut tail); }
        }

        // Every ordered pair of the faces reached sets bit from*6+to.
        if faces.count_ones() >= 2 {
            for from in 0..6 {
                for to in 0..6 {
                    if faces & (1 << from) != 0 && faces & (1 << to) != 0 {
                        mask |= 1u64 << (from * 6 + to);
                    }
                }
            }
        }
    }

    mask
}

/// Enqueues an open, unvisited cell and marks it visited, so each cell enters the queue once.
fn visit(index: usize, opaque: &[u8; 512], visited: &mut [u8; 512], queue: &mut [u16; 4096], tail: &mut usize) {
    let (byte, bit) = (index >> 3, 1u8 << (index & 7));
    if opaque[byte] & bit == 0 && visited[byte] & bit == 0 {
        visited[byte] |= bit;
        queue[*tail] = index as u16;
        *tail += 1;
    }
}

declare
  v_schema varchar2(128);
  v_part1 varchar2(128);
  v_part2 varchar2(128);
  v_dblink varchar2(128);
  v_part1_type number;
  v_object_number number;
  v_found boolean := false;
begin
  -- contexts 0 to 9: table/view, PL/SQL, sequence, trigger, Java source, Java resource, Java class, type, Java shared data, index
  for ctx in 0 .. 9 loop
    begin
      dbms_utility.name_resolve('%s', ctx, v_schema, v_part1, v_part2, v_dblink, v_part1_type, v_object_number);
      v_found := true;
      exit;
    exception
      when others then
        null;
    end;
  end loop;
  if v_found then
    dbms_output.put_line('schema:' || v_schema);
    dbms_output.put_line('part1:' || v_part1);
    dbms_output.put_line('part1_type:' || v_part1_type);
    if v_part2 is not null then
      dbms_output.put_line('part2:' || v_part2);
    end if;
  else
    dbms_output.put_line('not found');
  end if;
end;

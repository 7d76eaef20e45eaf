-- Sample tables and rows that the example reads.
create table t_customer (fid int primary key, fname varchar(40), fstatus char(1));
create table t_order (fid int primary key, fcustomerid int references t_customer, famount numeric(10,2), fdate date);
create view v_customer_total as
	select c.fname, sum(o.famount) as ftotal from t_customer c join t_order o on o.fcustomerid = c.fid group by c.fname;
insert into t_customer values (1, 'Acme', 'A'), (2, 'Globex', 'A'), (3, 'Initech', 'C');
insert into t_order values (1, 1, 120.00, '2026-01-05'), (2, 1, 80.50, '2026-02-11'), (3, 2, 300.00, '2026-02-20'),
	(4, 3, 45.00, '2026-03-02'), (5, 2, 99.90, '2026-03-15');
